package progress.message.zclient;

/**
 * An object kept in a SubjectLevel tree, such as a subscriber.
 */
public interface ISubjectMatchObject
{
    boolean localEffect();

    void prefixMatch(ISubject subject, SearchResults results);
}
