/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type javax.wireless.messaging.Message,
 * which no registry serves. Only the members that the project calls.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);

    String getAddress();
}
