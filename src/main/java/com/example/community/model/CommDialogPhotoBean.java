package com.example.community.model;

import org.litepal.crud.LitePalSupport;

/**
 * 评论框表情: 服务器表情包 (LitePal 存储) 和 EmojiList.json 的 emoji
 */
public class CommDialogPhotoBean extends LitePalSupport {

    public int id;
    public String title;
    public String url;
    public long timestamp;
    public String globalId;
    public int status;
    public int orderIndex;
    public String name;
    public int unicode;

    /**
     * emoji 的文字
     */
    public String getUnicode() {
        return new String(Character.toChars(unicode));
    }
}
