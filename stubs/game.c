/* Stand-in for libgame.so, the Cocos2d-x game's native library: an engine, not rebuilt here.
   It holds nothing; it lets LiaoZhaiZhi load a real shared library. */
