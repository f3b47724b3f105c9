/*
 * Receives a guaranteed flag, a persistent flag and a route limit through separate setters.
 */
package progress.message.zclient;

public interface ILabelVisitor
{
    void setGuaranteed(boolean guaranteed);

    void setPersistent(boolean persistent);

    void setRouteLimit(int routeLimit);
}
