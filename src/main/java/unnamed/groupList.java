/*
 * A bean that keeps a group's _id and groupName as private fields, each read and written through
 * its own getter and setter.
 */
package unnamed;

public class groupList {
    private String _id;
    private String groupName;

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
}
