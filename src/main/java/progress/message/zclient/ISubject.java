package progress.message.zclient;

/**
 * A subject split into levels: one hash code per level, and each level's text.
 */
public interface ISubject
{
    int[] getMatchVector();

    String extractSubjectLevel(int level);
}
