/* Stand-in for Cocos2d-x's sound library (libcocosdenshion.so): TayoX only loads it. */
