// Stand-in for the host configurator program that loads the plug-in: not the real host.
package com.microchip.mhc.generate;

import com.microchip.mhc.configuration.ConfigurationManifest;
import com.microchip.mhc.hconfig.FileDesc;
import com.microchip.mhc.hconfig.ToolParam;

import java.util.List;
import java.util.Map;

/** The events of a generation that a plug-in takes part in. */
public interface GenerateInterface {
    void preGenerateEvent();
    void processDataModel(List<FileDesc> files, List<FileDesc> templates, Map<String, Object> vals);
    void preFileValidationEvent(List<FileDesc> files);
    void preTemplateProcessEvent(List<FileDesc> templates, Map<String, Object> dataModel);
    void preItemRemovalEvent(ConfigurationManifest itemsToRemove);
    void preItemProcessEvent(List<FileDesc> files, List<TemplateProcessor.TemplateResult> results, List<FileDesc> templates, List<ToolParam> assemblerParams, List<ToolParam> cCompilerParams, List<ToolParam> cppCompilerParams, List<FileDesc> libraries);
    void finalProcessing(List<FileDesc> files, List<TemplateProcessor.TemplateResult> results, List<FileDesc> outputList, List<ToolParam> assemblerParams, List<ToolParam> cCompilerParams, List<ToolParam> cppCompilerParams, List<FileDesc> libraries);
    void generateFinished();
    boolean interfaceValidationEvent();
}
