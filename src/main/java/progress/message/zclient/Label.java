package progress.message.zclient;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;

import progress.message.util.StreamUtil;

/**
 * Holds the routing and delivery attributes of a message header. Only guaranteed, expiration,
 * persistent and route limit pass through serialize and unserialize. Publish time, the two
 * priorities and the non-stop flag stay local, so a label that is read back gets their defaults.
 */
public class Label implements Cloneable {

  //
  // Label contains message header attributes that affect the
  // routing and/or delivery of messages.
  // 

  private boolean m_guaranteed;
  private long m_expirationTime;
  /**
   * Stays -1 until setPublishTime is called. Neither unserialize sets it, so a label read from a
   * stream always has -1 here.
   */
  private long m_publishTime = -1;
  private boolean m_nonstop;
  private int m_route_limit;
  private boolean m_persistent;
  private byte m_priority;
  private byte m_replyPriority;

  /**
   * Constructor.
   */
  public Label()
  {
    m_guaranteed = false;
    m_expirationTime = -1;  // -1 means no expiration
    m_persistent = false;
    // This is the default hop limit for a new label. Both unserialize methods overwrite it with
    // the value read.
    m_route_limit = 7;
    m_priority = 0;
    m_replyPriority = 0;
  }
  
  /**
   * Clone a label.
   */
  public Label(Label pattern)
  {
    // Copies all eight fields, including those serialize drops, so a clone equals its pattern.
    this.m_guaranteed = pattern.m_guaranteed;
    this.m_expirationTime = pattern.m_expirationTime;
    this.m_route_limit = pattern.m_route_limit;
    this.m_publishTime = pattern.m_publishTime;
    this.m_persistent = pattern.m_persistent;
	this.m_nonstop = pattern.m_nonstop;
    this.m_priority = pattern.m_priority;
    this.m_replyPriority = pattern.m_replyPriority;
  }
  
  public synchronized void setGuaranteed(boolean on)
  {
    m_guaranteed = on;
  }
  
  public synchronized  boolean isGuaranteed()
  {
    return m_guaranteed;
  }

  /**
   * Sets the expiration time for this label based
   * on the given value.  -1 is used to represent no
   * expiration.  Time is absolute.
   * 
   * @param expirationTime The expiration of this label.
   */
  public synchronized void setExpirationTime(long expirationTime)
  {
    m_expirationTime = expirationTime;
  }

  /**
   * Sets the expiration time for this label based
   * on the given date.
   * 
   * @param expirationDate The expiration of this label.
   */
  public synchronized void setExpiration(Date expirationDate) {
    if (expirationDate == null) {
      m_expirationTime = -1;
    }
    else {
      m_expirationTime = expirationDate.getTime();
    }
  }
  
  /**
   * Returns the expiration time of this label.
   * 
   * @return the expiration of this label in UTC.
   */
  public synchronized long getExpirationTime()
  {
    return m_expirationTime;
  }

  /**
   * Returns the expiration of this label.
   * 
   * @return
   *    the expiration of this label as a <code>Date</code> object.
   */
  public synchronized Date getExpiration() {
    if (m_expirationTime == -1) return null;
    return new Date(m_expirationTime);
  }
  
  /**
   * Sets the publish time for this label based
   * on the given value.  
   * 
   * @param publishTime The publish time of this label.
   */
  public synchronized void setPublishTime(long publishTime)
  {
    m_publishTime = publishTime;
  }

  /**
   * Returns the publish time of this label.
   * 
   * @return the publish time of this label.
   */
  public synchronized long getPublishTime()
  {
    return m_publishTime;
  }
  
  /**
   * Set the persistency of the message. Regardless of this flag's
   * value if the message has been marked as guaranteed delivery,
   * then the message will be persisted regardless of the
   * setting of this flag.
   * 
   * @param persistent
   *    the persistent status of the message.
   */
  public synchronized void setPersistent(boolean persistent) {
      m_persistent = persistent;
  }

  /**
   * Returns the persistent status of the message.
   * 
   * @return
   *    the persistence status of the message.
   */
  public synchronized boolean isPersistent() {
      // Guaranteed implies persistent, so this returns true after setPersistent(false) if
      // m_guaranteed is set. equals, visit and serialize use the raw m_persistent instead.
      return m_persistent || m_guaranteed;
  }

  /**
   * Returns the non-stop status of the message
   * @return - whether or not message has non-stop flag set 
   */
  public boolean isNonStop() {
    return m_nonstop;
  }

  /**
   * Sets the non-stop status of the message
   * @param ns - if message a non-stop message
   */
  public void setNonStop(boolean ns) {
    m_nonstop = ns;
  }
  
  public synchronized void setRouteLimit(int route_limit)
  {
    m_route_limit = route_limit;
  }

  public synchronized int getRouteLimit()
  {
    return m_route_limit;
  }
  

  //----------------------------------------------------------------------
  
  /**
   * Sets the message priority for the operation.  Unset priority is 
   * valued 0 and has the same 'priority' relative to other unset priorities.
   * Priorities of 1 and above has priority relative to unset or relative
   * to other set priorities.  Valid range is 1-12 and priority values 
   * outside the range are clamped.
   * @param priority a int value from 0 (unset) to 12 (highest)
   */
  public void setPriority(byte priority) {

    // Out-of-range values are clamped, not rejected: 20 becomes 12 and -3 becomes 0.
    if (priority > 12)
      priority = 12;
    else if (priority < 0)
      priority = 0;

    m_priority = priority;
  }
  
  /**
   * Gets the message priority for the operation.
   */
  public byte getPriority() {
    return m_priority;
  }
  
  
  /**
   * Gets the reply priority for the operation (used exclusively by the server).
   */
  public byte getReplyPriority() {
    return m_replyPriority;
  }
  
  /**
   * Sets the reply priority for the operation (used exclusively by the server).
   */
  public void setReplyPriority(byte priority) {
    // The value is stored as given, with no clamping, unlike setPriority.
    m_replyPriority = priority;
  }
  
  //----------------------------------------------------------------------


  /**
   * Accept a label visitor
   */
  public void visit(ILabelVisitor visitor)
  {
    // Only these three attributes reach the visitor. Expiration, publish time, priorities and
    // non-stop do not.
    visitor.setGuaranteed(m_guaranteed);
    visitor.setPersistent(m_persistent);
    visitor.setRouteLimit(m_route_limit);;
  }
  
  /** 
   * Test for equality of the passed-in object with the
   * this object.  Two labels are equal when all of their
   * attributes are equal.
   * 
   * @param obj The object to test equality with.
   * @return <code>true</code> if the objects are equal,
   *         <code>false</code> otherwise.
   */
  @Override  public boolean equals(Object obj) 
  {
    // All eight fields are compared, including those serialize drops. A label with a publish time
    // or priority is therefore not equal to its serialized and read copy.
    if ((obj != null) && (obj instanceof Label))
    {
      Label lab = (Label)obj;
      boolean ret =  (m_guaranteed      == lab.m_guaranteed) &&
                     (m_nonstop         == lab.m_nonstop) &&
                     (m_persistent      == lab.m_persistent) &&
                     (m_route_limit     == lab.m_route_limit) &&
                     (m_priority        == lab.m_priority) &&
                     (m_replyPriority   == lab.m_replyPriority) &&
                     (m_publishTime     == lab.m_publishTime) &&
                     (m_expirationTime  == lab.m_expirationTime);
      return ret;
    }

    return false;
  }
  
  /**
   * Calculates a hash code for this object.
   * 
   * @return the hash code for this object.
   */
  @Override public int hashCode() 
  {
	// Hashes the same eight fields that equals compares, so equal labels get equal hash codes.
	return Objects.hash(m_guaranteed, m_nonstop, m_persistent, m_route_limit, m_priority, 
	                    m_replyPriority, m_publishTime, m_expirationTime);
  }
  
  public void serialize(OutputStream out) throws IOException {
	  // Writes the absolute expiration time, with no TTL conversion.
	  serialize(out, false);
  }
  
  public void serialize(DataOutput out) throws IOException {
    // The field order must match unserialize(DataInput) and the byte count in length().
    out.writeBoolean(m_guaranteed);
    out.writeLong(m_expirationTime);
    out.writeBoolean(m_persistent);
    out.writeInt(m_route_limit);
  }

  public void serialize (OutputStream os, boolean tteTTLConvert) throws IOException {
    StreamUtil.writeBoolean(m_guaranteed, os);
    
    // -1 (no expiration) is written unchanged in both modes, so the reader can tell it apart from
    // a time.
    if(m_expirationTime == -1) {
      StreamUtil.writeLong(m_expirationTime, os);
    } else if (tteTTLConvert) {
      // Sends the remaining lifetime instead of an absolute time, so the reader rebuilds it
      // against its own clock. A label expiring 30000 ms from now writes 30000. A label that has
      // already expired writes a negative value, never the -1 of no expiration.
      long remaining = m_expirationTime - System.currentTimeMillis();
      StreamUtil.writeLong(remaining == -1 ? -2 : remaining, os);
    } else {
      StreamUtil.writeLong(m_expirationTime, os);
    }
    
    StreamUtil.writeBoolean(m_persistent, os);
    StreamUtil.writeInt(m_route_limit, os);
  }

  public static Label unserialize(InputStream is, boolean tteTTLConvert) throws IOException {
    Label lbl = new Label();
    lbl.m_guaranteed = StreamUtil.readBoolean(is);
    long result = StreamUtil.readLong(is);

    // Reverses the TTL conversion: a received 30000 becomes the reader's current time plus 30000
    // ms. Writer and reader must pass the same tteTTLConvert flag, or the value is taken as the
    // wrong kind.
    if(tteTTLConvert) {
      lbl.m_expirationTime = result == -1 ? -1 : System.currentTimeMillis() + result;
    } else {
      lbl.m_expirationTime = (result == -1) ? (long)-1 : result;
    }
    
    lbl.m_persistent = StreamUtil.readBoolean(is);
    lbl.m_route_limit = StreamUtil.readInt(is);

    return lbl;
  }

  /**
   * Reads the serialize(DataOutput) layout in order: guaranteed, expiration, persistent, route
   * limit. Expiration is used as is, with no TTL conversion.
   */
  public static Label unserialize(DataInput in) throws IOException {
    Label lbl = new Label();
    lbl.m_guaranteed = in.readBoolean();
    lbl.m_expirationTime = in.readLong();
    lbl.m_persistent = in.readBoolean();
    lbl.m_route_limit = in.readInt();

    return lbl;
  }

  /**
   * Byte size of the serialize(DataOutput) layout: 1 + 8 + 1 + 4 = 14, matching writeBoolean,
   * writeLong, writeBoolean and writeInt.
   */
  public static final int length() {
      return
          1 /* guaranteed flag byte */
        + 8 /* expiration time */
        + 1 /* persistent */
        + 4 /* route limit */;
  }
  
  /**
   * Goes through the copy constructor rather than super.clone(), so every field is copied
   * explicitly.
   */
  public Object clone() { return new Label(this); }
  
  public String toString() {
      return "Label: guar= " + m_guaranteed
                  + " pers= " + m_persistent
                  + " nonStop= " + m_nonstop;
  }
  
  
}
