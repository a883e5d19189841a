/*
 * Holds an add-on's name and a nullable isNew value, which its getter returns.
 */
package unnamed;

public class addOn {
    public String name;
    public Integer isNew;

    public Integer isNew() { return isNew; }
}
