/* Stand-in for the game engine's native library libMobiMiragePlatform.so: empty, so that System.loadLibrary finds it. */
