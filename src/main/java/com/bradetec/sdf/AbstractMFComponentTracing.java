/*
 * Gives a diagnosed entity a trace level held as an integer bit mask whose bits are named by an
 * "int=name,..." string parsed once in the constructor. Each instance builds its own operation and
 * parameter tables because the stringTraceLevel description embeds that instance's names.
 * updateTraceLevel takes exactly one of a comma-separated name list or an integer. getIntegerMask
 * turns names into a mask, and getCurrentMaskNames turns the current mask back into names for
 * every report.
 */
package com.bradetec.sdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Abstract diagnostics provider whose trace level is a bit mask; each mask bit
 * has a name given by a "int=name,int=name,..." map.
 */
public abstract class AbstractMFComponentTracing extends AbstractDiagnosticsProvider {
    private static final String NO_TRACING_TEXT= "no tracing";
    /**
     * This instance field hides the superclass's static OPERATIONS, so each instance has its own
     * list, returned by the overriding getOperations.
     */
    private String[] OPERATIONS;

    private HashMap DESCRIBE_PARAM_DESCIPTOR;
    private HashMap UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR;
    private HashMap SHOW_TRACE_LEVEL_PARAM_DESCIPTOR;
    private HashMap PARAM_DESCRIPTOR;

    private HashMap m_nameToIntMap;
    private String m_maskNameStringMap;
    private Integer m_currentMask;

    private String m_diagSubsysName;
    
    public AbstractMFComponentTracing(String diagSubsysName, String maskNameToIntMap)
    {
        super(diagSubsysName);

        m_diagSubsysName= diagSubsysName;
        // Must run before the descriptions below, which embed the parsed name map.
        setMaskNamesMap(maskNameToIntMap);
        m_currentMask= new Integer(0);

        DESCRIBE_PARAM_DESCIPTOR= new HashMap();
        UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR= new HashMap();
        SHOW_TRACE_LEVEL_PARAM_DESCIPTOR= new HashMap();
        PARAM_DESCRIPTOR= new HashMap();

        UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR.put("integerTraceLevel",
                "An integer mask. See the stringTraceLevel parameter for the optional values");

        UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR.put("stringTraceLevel",
                "A comma separated list of mask names from the following list: " + m_maskNameStringMap);

        PARAM_DESCRIPTOR.put("describe", DESCRIBE_PARAM_DESCIPTOR);
        PARAM_DESCRIPTOR.put("updateTraceLevel", UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR);
        PARAM_DESCRIPTOR.put("showTraceLevel", SHOW_TRACE_LEVEL_PARAM_DESCIPTOR);

        // This list holds describe, updateTraceLevel and showTraceLevel only; dumpState is not
        // offered.
        OPERATIONS= toOpnameArray(PARAM_DESCRIPTOR);
    }

    public Integer getIntegerMask(String nameMask, StringBuffer buffer)
    {
        // A null name list means an empty mask.
        if (nameMask == null){
            return new Integer(0);
        }
        
        int intMask= 0;
        // Names are split on commas without trimming and looked up case-sensitively, and unknown
        // names are reported and skipped. Values are added, not ORed, so with 1=verbose and
        // 4=operation_invoked, "verbose,operation_invoked" gives 5 but "verbose,verbose" gives 2.
        StringTokenizer masks= new StringTokenizer(nameMask, ",");

        while (masks.hasMoreElements()){
            String maskName= masks.nextToken();
            Integer maskIntValue= (Integer) m_nameToIntMap.get(maskName);
            if (maskIntValue == null) {
                buffer.append("\'" + maskName + "\' is invalid - ignored").append(NEWLINE);                
            }
            else {
                intMask+= maskIntValue.intValue(); 
            }
        }
        
        return new Integer(intMask);
    }

    public String[] getOperations()
    {
        return OPERATIONS;
    }

    public HashMap describeParameters(String operationName)
    {
        return (HashMap) PARAM_DESCRIPTOR.get(operationName);
    }

    public String describe()
    {
        StringBuffer buffer;
        buffer= new StringBuffer();
        buffer.append("Provides trace level setup. Examples:").append(NEWLINE);
        buffer.append(m_diagSubsysName).append(" updateTraceLevel stringTraceLevel=verbose,operation_invoked").append(NEWLINE);
        buffer.append(m_diagSubsysName).append(" updateTraceLevel integerTraceLevel=5").append(NEWLINE);
        return buffer.toString();
    }

    public void updateTraceLevel(String doiIDNotUsed, HashMap parameters, StringBuffer buffer)
    {

        String stringTraceLevel= (String) parameters.get("stringTraceLevel");
        String intTraceLevel= (String) parameters.get("integerTraceLevel");

        // Exactly one of the two parameters must be given; with both or neither, the mask stays as
        // it was.
        if (stringTraceLevel != null && intTraceLevel != null){
            buffer.append("Cannot set both stringTraceLevel and integerTraceLevel");
            return;
        }
        else if (stringTraceLevel == null && intTraceLevel == null){
            buffer.append("Both stringTraceLevel and integerTraceLevel"
                    + " were not set; trace level is unchanged - ");
            buffer.append(getCurrentMaskNames());
            return;
        }

        if (stringTraceLevel != null) {
            setTraceMask(stringTraceLevel, buffer);            
        }
        else {
            Integer mask= null;
            try {
                // Any parsable integer is accepted, including negative values and bits with no
                // name.
                mask= new Integer(Integer.parseInt(intTraceLevel));
            }
            catch (Exception e) {
                buffer.append("Bad value of integerTraceLevel");
                buffer.append(": " + e.toString());
                buffer.append(" - trace level is unchanged");
                return;
            }
            setTraceMask(mask);
        }

        buffer.append("The new trace level is: " + getCurrentMaskNames());
    }

    /**
     * Diagnostics operation indicates the current trace level of the subsystem.
     */
    public void showTraceLevel(String doiID, HashMap parameters, StringBuffer buffer)
    {
        buffer.append("The trace level is: " + getCurrentMaskNames());
    }


    /**
     * Sets a new trace mask
     */
    public final void setTraceMask(Integer mask)
    {
        // No check is made here; getCurrentMaskNames calls intValue on this value, so a null mask
        // makes later reads throw NullPointerException.
        m_currentMask= mask;
    }
    
    private void setTraceMask(String maksNames, StringBuffer buffer)
    {
        setTraceMask(getIntegerMask(maksNames, buffer));
    }

    protected Integer getCurrentMask()
    {
        return m_currentMask;
    }

    protected String getCurrentMaskNames()
    {
        // An entry is listed when its value shares any bit with the mask, so mask 5 with the map
        // above yields '1=verbose,4=operation_invoked' in HashMap order. Set bits with no name are
        // not shown, and no match gives "no tracing".
        int mask= m_currentMask.intValue();
        ArrayList nameList= new ArrayList();
        
        Iterator maskExtries= m_nameToIntMap.entrySet().iterator();
        while (maskExtries.hasNext()){
            Map.Entry entry= (Map.Entry) maskExtries.next();
            String maskName= (String) entry.getKey();
            Integer maskInt= (Integer) entry.getValue();
            if ((mask & maskInt.intValue()) != 0){
                nameList.add(maskInt.toString() + "=" + maskName);
            }
        }

        StringBuffer maskNames= new StringBuffer();
        int listSize= nameList.size();
        for(int i= 0; i < listSize; i++) {
            maskNames.append((String)nameList.get(i));
            if (i + 1 < listSize){
                maskNames.append(",");
            }
        }
        
        if (maskNames.length() == 0){
            return NO_TRACING_TEXT;            
        }
        else {
            return "\'" + maskNames.toString() + "\'";            
        }
    }


    private void setMaskNamesMap(String stringMap)
    {
        StringBuffer correctedStringMap= new StringBuffer();

        // A null map leaves no names, so every stringTraceLevel name is then rejected.
        if (stringMap == null){
            m_maskNameStringMap= "";
            m_nameToIntMap= new HashMap();
            return;
        }
        
        
        // Items that lack '=' or whose left part is not an integer are dropped. Tokens keep their
        // spaces, so in "1=verbose, 4=x" the second item's " 4" fails to parse and is skipped.
        StringTokenizer maskItems= new StringTokenizer(stringMap, ",");
        HashMap nameToIntMap= new HashMap();
        
        while (maskItems.hasMoreElements()){
            Integer maskInt;
            String maskItem= maskItems.nextToken();
            int valueIndex= maskItem.indexOf("=");
            
            if (valueIndex == -1){
                continue;                
            }
            else {
                maskInt= null;
                try {
                    maskInt= new Integer(maskItem.substring(0, valueIndex));
                }
                catch (Exception e) {
                    continue;
                }
            }
            
            //spaces become underscores so the name can be used in stringTraceLevel
            String maskName= maskItem.substring(valueIndex+1).replace(' ','_');
            // A repeated name keeps its last value in the map, while the rebuilt string lists
            // every kept item.
            nameToIntMap.put(maskName, maskInt);
            
            if (correctedStringMap.length() > 0){
                correctedStringMap.append(",");
            }
            correctedStringMap.append( maskInt.toString() + '=' + maskName); 
        }

        m_maskNameStringMap= correctedStringMap.toString();
        m_nameToIntMap= nameToIntMap;
    }
}
