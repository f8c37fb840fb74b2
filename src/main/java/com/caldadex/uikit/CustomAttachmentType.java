package com.caldadex.uikit;

/**
 * Type codes kept with each custom attachment; sent messages keep their number, so existing values
 * stay fixed.
 */
interface CustomAttachmentType {
    // 石头剪刀布
    int Guess = 1;

    // 阅后即焚
    int SnapChat = 2;

    // 贴图
    int Sticker = 3;

    // 实时音视频
    int RTS = 4;

    // 当地人名片
    int BusinessCard = 5;
}
