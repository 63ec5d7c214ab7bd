/* Stand-in for the Cocos2d-x engine's native library (libcocos2d.so): TayoX only loads it. */
