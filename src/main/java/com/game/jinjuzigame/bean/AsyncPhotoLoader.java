package com.game.jinjuzigame.bean;

/** 截图加载，与图标相同 */
public class AsyncPhotoLoader extends AsyncImageLoader {
}
