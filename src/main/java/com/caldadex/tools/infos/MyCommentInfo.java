package com.caldadex.tools.infos;

/**
 * The pictures of one comment with its text, for the picture grid.
 */
public class MyCommentInfo {
    private String[] pics;
    private String comment;

    public MyCommentInfo(String[] pics, String comment) {
        this.pics = pics;
        this.comment = comment;
    }

    public String[] getPics() {
        return pics;
    }

    public String getComment() {
        return comment;
    }
}
