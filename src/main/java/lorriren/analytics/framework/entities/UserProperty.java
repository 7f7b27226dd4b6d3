/*
 * A Property subtype that can make a separate shallow copy of its entries.
 */
package lorriren.analytics.framework.entities;

public class UserProperty extends Property {
    public UserProperty copy(){
        UserProperty userProperty = new UserProperty();
        userProperty.putAll(this);
        return userProperty;
    }
}
