package progress.message.zclient;

import java.io.Serializable;
import java.util.Vector;

/**
 *  A node in the subject matching tree.
 */
public class SubjectLevel implements Serializable
{
    /**
     * Children of normal kind live in m_subLevels, sorted ascending by m_key with one entry per
     * key. Siblings sharing a key but not the identifier are chained in that entry's m_collisions.
     */
    private Vector             m_subLevels;
    /**
     * Insert position left by the last findExactChild and consumed by insertByOrder; -1 means it
     * must be computed afresh.
     */
    private int                m_insertBefore = -1;
    private int                m_key;
    private String             m_keyRep;
    private Vector             m_localValues;
    private Vector             m_globalValues; 
    private SubjectLevel       m_singleChild;    // for handling PAT_ONE case  
    private SubjectLevel       m_multiChild;     // for handling PAT_ALL case
    private short              m_special;        // for quick determination of special nodes
    private SubjectLevel       m_parent;

    // member variable to handle collisions at each level
    private boolean            m_hasCollided;            // Flag to determine if this node has collided 
    private Vector             m_collisions    = null;   // Collision vector 
    private SubjectLevel	   m_collisionHead = null;   // Dynamic collision head

    /**
     * The kind decides where a parent stores the node: WILD in m_multiChild, LIMITWILD in
     * m_singleChild, NORMAL in the sorted m_subLevels.
     */
    public final static short NORMAL = 0,
                              LIMITWILD = 1,
                              WILD  = -1;
    
    
    
    public SubjectLevel(int key, String rep, boolean hasCollided)
    {
        m_subLevels = new Vector();
        m_key       = key;
        m_keyRep    = rep;
        m_localValues   = new Vector();
        m_globalValues   = new Vector();
        m_singleChild = null;
        m_multiChild  = null;
        m_special   = NORMAL;
        m_parent    = null;
        m_hasCollided = hasCollided;
        
    }
    

    public SubjectLevel(int key, String rep)
    {
    	this(key, rep, false);
    }
    
    /**
     * value may be null. Local-effect values go to the local list, all others to the global list.
     */
    public SubjectLevel(int key, String rep, ISubjectMatchObject value , boolean hasCollided)
    {
    	this(key, rep, hasCollided);
        if(value!=null) {
	        if (value.localEffect())
	            m_localValues.addElement(value);
	        else
	            m_globalValues.addElement(value);
        }
    }

    
    public SubjectLevel(int key, String rep, short wildcard)
    {
        this(key, rep, false);
        m_special = wildcard;
    }
    
    
    
    public SubjectLevel(int key, String rep, ISubjectMatchObject value, short wildcard)
    {
        this(key, rep, value, false);
        m_special = wildcard;
    }
    
   
      
    
    /**
     * A value already present (by equals) is not added twice.
     */
    public final void addValue(ISubjectMatchObject value)
    {
    	if (value.localEffect())
    	{
            if (!m_localValues.contains(value))
                m_localValues.addElement(value);
    	}
        else
        {
            if (!m_globalValues.contains(value))
                m_globalValues.addElement(value);
        }
    }

    public final void removeValue(ISubjectMatchObject value)
    {
    	if (value.localEffect())
    		m_localValues.removeElement(value);
        else
            m_globalValues.removeElement(value);
    }
    
    
    public final Vector getLocalValues()
    {
        return m_localValues;
    }

    public final Vector getGlobalValues()
    {
        return m_globalValues;
    }
    
 
    /**
     * Links the parent first. A new WILD or LIMITWILD child replaces any earlier child of the same
     * kind.
     */
    public final void addSubLevel(SubjectLevel subLevel)
    {
        subLevel.m_parent = this;
    	
    	switch (subLevel.m_special)
        {
            case WILD:
                m_multiChild = subLevel;
                break;

            case LIMITWILD:
                m_singleChild = subLevel;
                break;

            default:
                insertByOrder(subLevel);
                
                break;
        }  
    }
    
    /**
     * Removes this node's entry for identifier. A root is never removed. A chained collision is
     * removed through its head, because it is not in m_subLevels. If the parent is then left with
     * no children and no values, the removal cascades to the parent.
     */
    public final void remove(String identifier)
    {
        if (hasCollided() && (removeCollidedNode(identifier)))
            return;
        
        // Reached when no collision chain absorbed the removal.
        if (m_parent == null)
            // This is a root node and cannot be deleted
            return;
        else if (m_parent.m_singleChild == this)
        	m_parent.m_singleChild = null;
        else if (m_parent.m_multiChild == this)
        	m_parent.m_multiChild = null;
        else if(hasCollided() && m_collisionHead != this)
        {
        	// Why are we passing identifier?  Because we  do not 
        	// want to be messing around with the collision nodes
        	m_collisionHead.removeCollidedNode(identifier);
        }
        else
           m_parent.m_subLevels.removeElement(this);
        
        
        // If the parent no longer has any children, then
        // Cascade the deletion
        if(!m_parent.hasChildren() && m_parent.m_localValues.isEmpty() && m_parent.m_globalValues.isEmpty())
            m_parent.remove(m_parent.getIdentifier());
       	
    }
    
    /**
     * Removing the head's own identifier promotes the first collision by copying its fields into
     * this node. This way the parent's sorted list keeps pointing at the same object. m_key is not
     * copied because chained nodes share it.
     */
    private boolean removeCollidedNode(String identifier)
    {
        SubjectLevel obj = null;
        if(identifier.equals(getIdentifier()))
        {
            if(m_collisions==null || m_collisions.isEmpty())
                // If no collisions exist then we don't
                // really have to do anything
                return false;
            
            
            // Remove the first child and assign it as the
            // current node.
            obj = (SubjectLevel) m_collisions.elementAt(0);
            m_collisions.removeElementAt(0);
            
            m_keyRep                = obj.m_keyRep;
            m_globalValues          = obj.m_globalValues;
            m_localValues           = obj.m_localValues;
            m_multiChild            = obj.m_multiChild;
            m_singleChild           = obj.m_singleChild;
            m_special               = obj.m_special;
            m_subLevels             = obj.m_subLevels;

            // The promoted node's children, with the collisions chained under them, now hang from
            // this node.
            if (m_multiChild != null)
                m_multiChild.m_parent = this;
            if (m_singleChild != null)
                m_singleChild.m_parent = this;
            for (int i = 0; i < m_subLevels.size(); i++)
            {
                SubjectLevel child = (SubjectLevel) m_subLevels.elementAt(i);
                child.m_parent = this;
                for (int j = 0; child.m_collisions != null && j < child.m_collisions.size(); j++)
                    ((SubjectLevel) child.m_collisions.elementAt(j)).m_parent = this;
            }
            
            
            // With the chain emptied, this node no longer counts as collided.
            if(m_collisions.isEmpty())
            {   // No collisions remain, so drop the vector
                m_collisions = null;
                m_hasCollided = false;
                
            }
            
            return true;
        }
        
        // Find the element and remove it
    	for(int count=0; count<m_collisions.size();count++)
    	{    		
	    	// A non-head identifier is looked for among the chained collisions.
	    	obj = (SubjectLevel) m_collisions.elementAt(count);
	    	
	    	if(obj.getIdentifier().equals(identifier))
	    	{
	    		m_collisions.removeElementAt(count);
                if(m_collisions.isEmpty())
                {   // No collisions remain, so drop the vector
                    m_collisions = null;
                    m_hasCollided = false;
                }
                return true;
                
	    	}
    	} 
        return false;
        
    }
    
    /**
     * Uses the position from a preceding findExactChild when set, otherwise runs it. The position
     * is always reset to -1 afterwards.
     */
    private void insertByOrder(SubjectLevel subLevel)
    {
    	if(m_insertBefore==-1)
            findExactChild(subLevel.m_key, subLevel.getIdentifier(), NORMAL);
        
    	
        if(m_insertBefore < m_subLevels.size())
        {
            
            SubjectLevel oldLevel = (SubjectLevel)m_subLevels.elementAt(m_insertBefore);
            if(subLevel.m_key == oldLevel.m_key)
            {
                // With the same key and identifier, the new node replaces the old one outright.
                // The old node's children and collisions are no longer reachable from here.
                if(subLevel.getIdentifier().equals(oldLevel.getIdentifier()))
                {   // Replace the old value with the newer one
                    m_subLevels.removeElementAt(m_insertBefore);
                    m_subLevels.insertElementAt(subLevel, m_insertBefore);
                }
                else
                {
                    // Same key but different identifier: the new node is chained as a collision of
                    // the existing entry.
                    oldLevel.addSubjectLevel(subLevel);

                }
            }
            else
            {   // Simply insert the new value
                m_subLevels.insertElementAt(subLevel, m_insertBefore);
            }
        }
        else
        {
            m_subLevels.addElement(subLevel);
        }       	
        m_insertBefore = -1;
        
    }
    
    
    /**
     * depth is the index into the match vector of the code still to be matched. Every node visited
     * offers its global values a prefix match. Local values are reported only for exact matches.
     */
    public final void matchChildren(ISubject subject, int depth, SearchResults results)
    {
        int[]   scode   = subject.getMatchVector();
        boolean lastNodeInPath = true;
      
        // Process any objects local to this trie node
        // We have a prefix match
        preprocessObjects(subject, results);
        
        /*
         * If we have finished processing the subject, check if it is a match or sub of the given
         * subject and then return.
         */ 
        if(depth == scode.length)
        {
        	// The subject is fully consumed at this node, so its local values are an exact match.
        	processNodeObjects(subject, results, true);
        	return;
        }
               
        // Handle the child with the WILD predicate
        if(m_multiChild!=null)
        {
            // A WILD child without children matches whatever remains of the subject.
            if(!m_multiChild.hasChildren())
            {
                // No need to match children, we have a match
                m_multiChild.preprocessObjects(subject, results);
            	m_multiChild.processNodeObjects(subject, results, true);
            }
            else
            {
                lastNodeInPath = false;
                m_multiChild.preprocessObjects(subject, results);
                // Scan the subtrees of the current node for a match at any depth 
                m_multiChild.matchWildParents(subject, depth, results);                
            }   
        }

        // Handle the direct descendant
        if(m_singleChild != null)
        {
            lastNodeInPath = false;
            m_singleChild.matchChildren(subject, depth+1, results);
        }
        
        int high = m_subLevels.size();
        int low = 0;
        SubjectLevel s;
        /*
         * Binary search of the child nodes for the key at this depth.
         */
        while (low < high) 
        {
            // Written this way so low + high cannot overflow int.
            int mid = (high - low) / 2 + low;
            s = (SubjectLevel)m_subLevels.elementAt(mid);
            if (s.m_key > scode[depth]) 
            {
                high = mid;
                continue;
            }
            
            if (s.m_key < scode[depth])
            {
                low = mid + 1;
                continue;
            }
            
            // Keys are unique in the list, so the search stops at the first key match. The
            // subject's text at this depth picks the node in the collision chain, and nothing
            // descends if none matches.
            if (s.m_key == scode[depth])
            {
                // Identify the collided sub-node if it exists
            	s = s.getCollidedSubjectLevel(subject, depth);
            	
            	if(s!=null)
                {
                    lastNodeInPath = false;
                    s.matchChildren(subject, depth+1, results);
                }
                
                break;
            }
        }
            
    	if(lastNodeInPath)
    	{
    		// If this is the last node on the path, return the objects
            // at this node
    		processNodeObjects(subject, results, false);
       	}        
    }
    
    
    /**
     * This node is the WILD child, so its local values match. Its children may then resume
     * matching at any later position of the subject.
     */
    private void matchWildParents(ISubject subject, int depth, SearchResults results)
    {
        if (depth == subject.getMatchVector().length)
        {
            processNodeObjects(subject, results, true);
            return;
        }
        
        /*
         * Return each object as a result
         */
        processNodeObjects(subject, results, true);
         
        /*
         * Recursively scan the subtree
         */
        if (m_singleChild != null)
            levelScan(subject, depth, results, m_singleChild);

        // Each normal child is tried too, not just the one whose key matches at the next position.
        for (int i = 0; i < m_subLevels.size(); i++)
            levelScan(subject, depth, results, (SubjectLevel)m_subLevels.elementAt(i));
    }

    
    
    /**
     * Anchors s at every position after depth, so the wildcard consumes at least one level.
     * Example: with a vector of length 4 and the wildcard at 1, s is tried at positions 2 and 3.
     */
    private void levelScan(ISubject subject, int depth, SearchResults results, SubjectLevel s)
    {
    	int[] scode     = subject.getMatchVector();
    	
    	depth++;
    	
        for (int j = depth; j < scode.length; j++)
        {
        	// A LIMITWILD child is tried at every position. Otherwise the key must equal the code
        	// there, and the identifier still has to match the subject text at that position.
        	if(s.m_special == LIMITWILD || s.m_key == scode[j])
            {
        		SubjectLevel level = s.m_special == LIMITWILD ? s : s.getCollidedSubjectLevel(subject, j);
            	
                if (level != null)
                {
                    level.matchChildren(subject, j+1, results);
                }
            }
        }
    }
    
    
    
    /**
     * Only exact matches report local values.
     */
    private void processNodeObjects(ISubject subject, SearchResults results,
            							boolean exact)
    {
    	if (exact)
        {
            // Return the objects in the exact subject match
    		results.addLocalObjects(subject, m_localValues);
        }
    }

    
    
    /**
     * Global values are offered every subject that passes through this node, matched or not.
     */
    private void preprocessObjects(ISubject subject, SearchResults results)
    {
        // pre-process objects
        for (int i = 0; i < m_globalValues.size(); i++)
        {
            ISubjectMatchObject matchObject = (ISubjectMatchObject) m_globalValues.elementAt(i);
            matchObject.prefixMatch(subject, results);
        }
    }

    
    
    
    /**
     * This method will attempt to find the children of a level that exactly match the given 
     * code. This is a binary search applied to the child levels which can be used to find, insert
     * or delete the given code.
     * 
     * If no exact match is possible, it return NULL and m_insertBefore is set to 
     * correct position in the vector. (use during an insert)
     * 
     * @param scode: the key that identifies a children that needs to be found
     * @param identifier: Used to identify consistent matches when node has collided
     * 
     * @return: the child node and sets the m_insertBefore variable to correct pos if no node
     */
    public final SubjectLevel findExactChild(int    scode, 
                                             String identifier,
                                             int    special)
    {
    	int high;
        int low;
        SubjectLevel s;
        SubjectLevel result = null;

        switch (special)
        {
            case WILD:
                result = m_multiChild;
                break;

            case LIMITWILD:
                result = m_singleChild;
                break;

            default:
                high = m_subLevels.size();
                low = 0;
                s = null;
                // Starting at 0 makes an insert into an empty list go to position 0. Example: keys
                // [3,7,9] and code 8 end with m_insertBefore 2, giving [3,7,8,9].
                m_insertBefore = 0;

                /*
                 * Binary search of the child nodes for the given key.
                 */
                while (low < high) 
                {
                    int mid = (high - low) / 2 + low;
                    s = (SubjectLevel)m_subLevels.elementAt(mid);
                    if (s.m_key > scode) 
                    {
                        high = mid;
                        // This might be the reflect a spot where we need to 
                        // add or substitute, set it. It may be the case that
                        // we just start at low.
                        m_insertBefore = mid;
                    	continue;
                    }

                    if (s.m_key < scode)
                    {
                        low = mid + 1;
                        m_insertBefore = low;
                        continue;
                    }

                    if (s.m_key == scode)
                    {
                    	// On a key match the result is null when no node in the chain has this
                    	// identifier. m_insertBefore still points at the chain head, so
                    	// insertByOrder chains the new node there.
                    	m_insertBefore = mid;
                        result = s.getCollidedSubjectLevel(identifier);
                        break;
                    }
                }
        }
        
        return result;
    }

    

    public final boolean hasChildren()
    {
        return ( !m_subLevels.isEmpty()
            ||    m_singleChild  != null
            ||    m_multiChild != null
        );

    }
    
    

    /**
     * Chains new_sl under this head. A node with the head's own identifier is ignored here, and an
     * existing collision with the same identifier is replaced in place.
     */
    private void addSubjectLevel(SubjectLevel new_sl)
    {

        // Set the head of the collision chain;
        new_sl.m_collisionHead = this;

        // Identical nodes have referential identity
        if (!getIdentifier().equals(new_sl.getIdentifier()))
        {
            if(m_collisions == null)
                m_collisions  = new Vector();

            // Search the collision list for a identical match
            // to perform lazy update
            for(int count=0; count<m_collisions.size();count++)
            {
                SubjectLevel level = (SubjectLevel) m_collisions.elementAt(count);

                if(level.getIdentifier().equals(new_sl.getIdentifier()) )
                {   // Old and new collisions map identically, we need to replace
                    // the old  object with the new one.
                    new_sl.setCollided(true);
                    m_collisions.setElementAt(new_sl, count);
                    return;
                }
            }
            
            
            // An appended collision marks both the head and the new node as collided.
            m_hasCollided = true;
            new_sl.setCollided(true);
            m_collisions.addElement(new_sl);
        }
    }

    
    /**
     * The head's identifier is checked first, then the chain in insertion order. Returns null when
     * nothing matches.
     */
    private SubjectLevel getCollidedSubjectLevel(String identifier)
    {
        if(getIdentifier().equals(identifier))
            return this;

        if(m_collisions != null)
        {
            int size = m_collisions.size();
            for(int count=0; count < size; count++)
            {
                SubjectLevel child = (SubjectLevel) m_collisions.elementAt(count);
                if(child.getIdentifier().equals(identifier))
                    return child;
            }
        }
        
        return null;
    }

    
    private SubjectLevel getCollidedSubjectLevel(ISubject subject, int pos)
    { 
        return getCollidedSubjectLevel(subject.extractSubjectLevel(pos));
    }

    private String getIdentifier()
    {
        return m_keyRep;
    }
    

    
    private boolean hasCollided()
    {
        return m_hasCollided;
    }

    private void setCollided(boolean collided)
    {
        m_hasCollided = collided;
    }

}
