/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: the ralrevik classes
 * only hold a reference of this type and call none of its members.
 */
package javax.wireless.messaging;

public interface MessageListener {
}
