package com.bradetec.sdf.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.bradetec.sdf.IDiagnosticsConstants;
import com.bradetec.sdf.IDiagnosticsContext;
import com.bradetec.sdf.IDiagnosticsManager;
import com.bradetec.sdf.IDiagnosticsProvider;
import com.bradetec.sdf.WriterUtil;

/**
 * Keeps providers by subsystem name and executes instructions on them.
 */
public class DiagnosticsManager implements IDiagnosticsManager, IDiagnosticsConstants
{
    /** parameter that addresses one instance of a subsystem */
    private static final String DOI_ID_PARAM= "doiID";

    private HashMap m_providers= new HashMap();

    public static IDiagnosticsContext createContext(IDiagnosticsProvider provider)
    {
        return new DiagnosticsContext(provider);
    }

    /**
     * A provider registered under a name already in use replaces the earlier one.
     */
    public IDiagnosticsContext register(IDiagnosticsProvider provider)
    {
        synchronized (m_providers) {
            m_providers.put(provider.getSubsystemName(), provider);
        }
        return createContext(provider);
    }

    /**
     * Executes "subsystem operation name=value ..." and returns the text the provider wrote. A
     * parameter without '=' has an empty value; doiID is taken out of the parameters and handed
     * to the provider as the instance.
     */
    public String execute(String instruction)
    {
        String[] tokens= instruction.trim().split("\\s+");
        if (tokens.length < 2) {
            return "Usage: <subsystem> <operation> [name=value ...]";
        }

        IDiagnosticsProvider provider;
        synchronized (m_providers) {
            provider= (IDiagnosticsProvider) m_providers.get(tokens[0]);
        }
        if (provider == null) {
            return "Unknown subsystem '" + tokens[0] + "'";
        }

        String operation= tokens[1];
        HashMap parameters= new HashMap();
        for (int i= 2; i < tokens.length; i++) {
            int index= tokens[i].indexOf('=');
            if (index == -1) {
                parameters.put(tokens[i], "");
            } else {
                parameters.put(tokens[i].substring(0, index), tokens[i].substring(index + 1));
            }
        }
        String doiID= (String) parameters.remove(DOI_ID_PARAM);

        StringBuffer buffer= new StringBuffer();
        try {
            if (operation.equals("describe")) {
                describe(provider, buffer);
            } else if (operation.equals("updateTraceLevel")) {
                provider.updateTraceLevel(doiID, parameters, buffer);
            } else if (operation.equals("showTraceLevel")) {
                provider.showTraceLevel(doiID, parameters, buffer);
            } else if (operation.equals("dumpState")) {
                provider.appendStateDump(doiID, parameters, buffer);
            } else if (operation.equals("listDiagnosticsInstances")) {
                listInstances(provider, buffer);
            } else {
                provider.executeOperation(doiID, operation, parameters, buffer);
            }
        } catch (RuntimeException e) {
            // A provider that fails is reported in the answer, after what it wrote.
            buffer.append(NEWLINE).append("'").append(instruction.trim()).append("' failed:").append(NEWLINE);
            buffer.append(WriterUtil.getExceptionAsString(e));
        }
        return buffer.toString();
    }

    /**
     * The provider's own text, then its operations with the parameters each one takes.
     */
    private static void describe(IDiagnosticsProvider provider, StringBuffer buffer)
    {
        buffer.append(provider.describe()).append(NEWLINE);
        buffer.append("Operations:");
        String[] operations= provider.getOperations();
        for (int i= 0; operations != null && i < operations.length; i++) {
            buffer.append(NEWLINE).append("  ").append(operations[i]);
            HashMap descriptions= provider.describeParameters(operations[i]);
            if (descriptions == null) {
                continue;
            }
            Iterator iter= descriptions.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry= (Map.Entry) iter.next();
                buffer.append(NEWLINE).append("    ").append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
    }

    private static void listInstances(IDiagnosticsProvider provider, StringBuffer buffer)
    {
        String[] instances= provider.getDOInstances();
        if (instances == null || instances.length == 0) {
            buffer.append("'").append(provider.getSubsystemName()).append("' has no diagnostics instances");
            return;
        }
        for (int i= 0; i < instances.length; i++) {
            if (i > 0) {
                buffer.append(NEWLINE);
            }
            buffer.append(instances[i]);
        }
    }
}
