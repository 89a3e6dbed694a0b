package com.microchip.mhc.plugin.pinmanager;

import com.microchip.mhc.Core;
import com.microchip.mhc.configuration.ConfigurationManifest;
import com.microchip.mhc.generate.GenerateInterface;
import com.microchip.mhc.generate.TemplateProcessor;
import com.microchip.mhc.hconfig.FileDesc;
import com.microchip.mhc.hconfig.ToolParam;
import com.microchip.pinmanager.PPSManager;
import com.microchip.pinmanager.PPSState;

import java.util.List;
import java.util.Map;

/**
 * The PPSGeneratorInterface class implements the GenerateInterface and provides those functions that are related 
 * to plugin-specific behavior during the generate process.
 * 
 */
public class PPSGeneratorInterface implements GenerateInterface {
	
	/**
	 * This function is called by the plugin hconfig.generator in MHCExecuteModel before any files are processed.  
	 * It provides an opportunity for plugins to do any pre-processing that must occur before
	 * the hconfig.generator structures are used in any way.
	 */
	public void preGenerateEvent() {
		// Runs on every generate in IDE and headless modes alike, and before the headless tree
		// refresh below.
		PPSManager.printMessageForPriorityPins();
        
                // When running headless, the pin tree has to be updated here
                if ( Core.getInstance().getType() == Core.Type.Headless )
                    PPSState.updateTree();
		// Every other hook in this class is empty, so this method and interfaceValidationEvent are
		// the only places where the pin manager takes part in generation.
		return;
	}
	
	/**
	 * This function is called by the plugin hconfig.generator in MHCExecuteModel before the active template processor
	 * is executed.
	 */
        @Override
        @SuppressWarnings("unchecked")
	public void processDataModel(List<FileDesc> files, List<FileDesc> templates, Map<String, Object> vals) {
	}
	
	/**
	 * This function is called by the plugin hconfig.generator in MHCExecuteModel to provide a final opportunity for
	 * interface implementations to access the file list prior to processing.
	 * 
	 * @param files List of all FileDesc objects that will be processed.
	 */
	@SuppressWarnings("unused")

        @Override
	public void preFileValidationEvent(List<FileDesc> files) {
	}
	
	/**
	 * This function is called by the plugin hconfig.generator in MHCExecuteModel to provide a final opportunity for
	 * interface implementations to access the list of templates prior to processing.
	 * 
	 * @param templates List of all FileDesc objects that will be processed.
	 */
        @Override
        @SuppressWarnings("unchecked")
	public void preTemplateProcessEvent(List<FileDesc> templates, Map<String, Object> dataModel) {
	}
	
	/**
	 * This function is called by the plugin hconfig.generator in MHCExecuteModel to allow interface implementations to
	 * prevent specific files from being processed.  The function may remove any FileDesc objects describing output
	 * files from the manifest that should not be processed.  This may be used by plugins for content-specific 
	 * processing.  For example, a dll plugin that provides files intended for use on a Windows operating system may
	 * remove files intended for other operating systems.
	 * 
	 * @param itemsToRemove Manifest of output files to be processed.
	 */
	@SuppressWarnings("unused")

        @Override
	public void preItemRemovalEvent(ConfigurationManifest itemsToRemove) {
	}
	

	/**
	 * This function is called by the plugin hconfig.generator in MHCExecuteModel immediately prior to each item being
	 * processed. This provides an opportunity to produce modifications to the manifest on a per-item basis.  Use
	 * with caution, this can significantly degrade performance if required.
	 * 
	 * @param files List of all files that will be processed by MHC.
	 * @param results List of template result structures that map template files to processed content
	 * @param templates List of template files to be processed.
	 * @param assemblerParams List of tool parameters to be written to the assembler makefile segment.
	 * @param cCompilerParams List of tool parameters to be written to the C compiler makefile segment.
	 * @param cppCompilerParams List of tool parameters to be written to the C++ compiler makefile segment.
	 * @param libraries List of library directories required by the project.
	 */
	@SuppressWarnings("unused")

        @Override
	public void preItemProcessEvent(List<FileDesc> files, List<TemplateProcessor.TemplateResult> results, List<FileDesc> templates, List<ToolParam> assemblerParams, List<ToolParam> cCompilerParams, List<ToolParam> cppCompilerParams, List<FileDesc> libraries) {
	}

	/** 
	 * This function is called by the generator at the conclusion of processing all items.
	 */
	 @Override
	 public void finalProcessing(List<FileDesc> files, List<TemplateProcessor.TemplateResult> results, List<FileDesc> outputList, List<ToolParam> assemblerParams, List<ToolParam> cCompilerParams, List<ToolParam> cppCompilerParams, List<FileDesc> libraries) {
	 }
	/**
	 * This function is called by the plugin hconfig.generator in MHCExecuteModel immediately following the processing
	 * of all items.  It is called immediately before the final processing step.
	 */
	 @Override
	 public void generateFinished() {
	 }
	 
	/**
	 * This function is called by the plugin hconfig.generator in MHCExecuteModel to allow generator interfaces to
	 * stop or continue execution based on their validation of the manifest and templates.  This is the final
	 * opportunity the generator has to prevent the execution of the rest of the process.  If any interface returns
	 * false, all generator processing is halted immediately with an error.  
	 * 
	 * @return true if generation should continue, false otherwise.
	 */
	 @Override
	 public boolean interfaceValidationEvent() {
		// Always true, so whatever the pin state, this interface never halts generation.
		return true;
	}
}
