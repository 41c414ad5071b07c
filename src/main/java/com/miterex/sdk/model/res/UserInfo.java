package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.utils.MiscUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User information.
 *
 */
public class UserInfo {

    /**
     * Store user information.
     *
     * @param jsonUserInfo infomation of user
     */
    public UserInfo(String jsonUserInfo) {
        // For a null or empty string jsonData stays null; setters and toString need jsonData and
        // then throw NullPointerException.
        if (!MiscUtils.isNullOrEmpty(jsonUserInfo)) {
            // Any parse or type error is only logged: fields read before it keep their values, the
            // rest keep "" or 0. jsonData stays set if the string itself parsed.
            try {
                jsonData = new JSONObject(jsonUserInfo);
                if (jsonData.has("userName")) {
                    userName = jsonData.getString("userName");
                }
                if (jsonData.has("email")) {
                    email = jsonData.getString("email");
                }
                if (jsonData.has("birthday")) {
                    birthDay = jsonData.getString("birthday");
                }
                if (jsonData.has("name")) {
                    realName = jsonData.getString("name");
                }
                if (jsonData.has("gender")) {
                    gender = jsonData.getInt("gender");
                }
                if (jsonData.has("active")) {
                    // isActive treats only 1 as active.
                    active = jsonData.getInt("active");
                }
                if (jsonData.has("type")) {
                    type = jsonData.getString("type");
                }
                if (jsonData.has("phone")) {
                    phone = jsonData.getString("phone");
                }
                if (jsonData.has("address")) {
                    addr = jsonData.getString("address");
                }
                if (jsonData.has("phoneBill")) {
                    phoneBill = jsonData.getString("phoneBill");
                }
            } catch (Exception e) {
                Logger.debug(this, e.getMessage());
            }
        }
    }

    /**
     * User name of user
     */
    private String userName = "";
    /**
     * Email of user
     */
    private String email = "";
    /**
     * Birth day of user
     */
    private String birthDay = "";
    /**
     * Real name of user
     */
    private String realName = "";
    /**
     * Gender of user
     */
    private int gender;
    /**
     * Activity of user
     */
    private int active;
    /**
     * Type of user
     */
    private String type = "";
    /**
     * Phone of user
     */
    private String phone = "";
    /**
     * Addres of user
     */
    private String addr = "";

    /**
     * Information bill of user
     */
    private String phoneBill = "";
    /**
     * Json object
     */
    private JSONObject jsonData;

    /**
     * Check status user.
     *
     * @return true if user active otherwise return false
     */
    public boolean isActive() {
        return active == 1;
    }

    /**
     * Set status user.
     *
     * @throws JSONException
     */
    public void setActive() throws JSONException {
        this.active = 1;
        // Stored as the string "1"; org.json getInt reads numeric strings, so parsing toString()
        // output still gives 1.
        jsonData.put("active", Integer.toString(active));
    }

    /**
     * @param phone
     *            the phone to set
     */
    public void setPhone(String phone) throws JSONException {

        this.phone = phone;
        // Each setter updates both the field and jsonData so toString reflects the change. Passing
        // null removes the key from jsonData, as org.json put does with null.
        jsonData.put("phone", this.phone);
    }

    /**
     * @param addr
     *            the addr to set
     */
    public void setAddr(String addr) throws JSONException {
        this.addr = addr;
        jsonData.put("address", this.addr);
    }

    /**
     * Get user information as JSON.
     *
     * @return JSON string of user information
     */
    @Override
    public String toString() {
        // Keys not mapped to fields are kept as received.
        return this.jsonData.toString();
    }

    /**
     * Get user id
     * @return user id
     */
    public String getUserID() {
        // The user ID is the userName value.
        return this.userName;
    }

    public String getEmail() {
        // Getters turn null into "" because setters accept null.
        return email != null ? email : "";
    }

    /**
     * @param email
     *            the email to set
     */
    public void setEmail(String email) throws JSONException {

        this.email = email;
        jsonData.put("email", this.email);
    }

    public String getBirthDay() {
        return birthDay != null ? birthDay : "";
    }

    /**
     * @param birthDay
     *            the birthDay to set
     */
    public void setBirthDay(String birthDay) throws JSONException {

        this.birthDay = birthDay;
        jsonData.put("birthday", this.birthDay);
    }

    public String getName() {
        return realName != null ? realName : "";
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) throws JSONException {
        this.realName = name;
        jsonData.put("name", this.realName);
    }

    public String getPhone() {
        return phone != null ? phone : "";
    }

    public String getAddr() {
        return addr != null ? addr : "";
    }

    public String getPhoneBillInfo() {
        // null and empty both give "".
        return !MiscUtils.isNullOrEmpty(phoneBill) ? phoneBill : "";
    }
}
