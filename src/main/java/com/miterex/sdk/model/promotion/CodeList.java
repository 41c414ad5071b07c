package com.miterex.sdk.model.promotion;

import java.util.ArrayList;
import java.util.List;

/** 数据模型--辅助对象--代码清单
 */
public class CodeList {
	/** 描述文字 */
	public String description;
	/** 图片地址 */
	public List<String> images = new ArrayList<String>();
}
