package com.example.community.util;

/**
 * Comment helpers shared by the comment dialog and the screens that post what it collects.
 */
public class CommentUtil {

    /**
     * Called by CommentDialog's send button with the typed text and the attached picture (a local
     * path, a GIF emoticon URL, an empty string after removal, or null when none was chosen).
     */
    public interface OnCommDialogListener {
        void setData(String content, String imagePath);
    }
}
