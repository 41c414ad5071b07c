/* Stand-in for the game engine's native library libkinside.so: empty, so that System.loadLibrary finds it. */
