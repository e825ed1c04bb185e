/*
 * Orders mail messages by time via the handler's getDateMillis (received date, else sent date,
 * else now); an exception while comparing makes the pair compare as equal.
 */
package enc.dallas.kryptonemail.account;

import java.util.Comparator;

import javax.mail.Message;

class MessageDateComparator implements Comparator {
    final MessageHandler handler;


    MessageDateComparator(MessageHandler handler) {
        this.handler = handler;
    }


    public int compareByDate(Message sender, Message recipient) {

        int result = 0;
        try {
            // A negative result means the first message is older, so sorting puts the oldest
            // first; for example, 1000 against 2000 gives a negative value.
            result = (Long.valueOf(this.handler.getDateMillis(sender))).compareTo
                    (Long.valueOf(this.handler.getDateMillis(recipient)));
        } catch (Exception ignore) {
        }
        return result;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByDate((Message) lhs, (Message) rhs);
    }
}
