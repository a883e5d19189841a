/*
 * Plain bean for a chat user with a name, image, id, an integer count and a created_date held as a
 * long, read and written only through getters and setters.
 */
package com.app.activatelocate.model.chat;

public class UserModel {
    private String user_name;
    private String image;
    /**
     * Primitive fields read as 0 until set.
     */
    private int total_count;
    private String user_id;
    private long created_date;

    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public int getTotal_count() { return total_count; }
    public void setTotal_count(int total_count) { this.total_count = total_count; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public long getCreated_date() { return created_date; }
    public void setCreated_date(long created_date) { this.created_date = created_date; }
}
