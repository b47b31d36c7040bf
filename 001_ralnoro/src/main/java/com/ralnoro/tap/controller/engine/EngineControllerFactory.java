/*
 * Produces an EngineController for the engine that an EngineInfo describes.
 */
package com.ralnoro.tap.controller.engine;

import com.ralnoro.tap.controller.batch.EngineInfo;

public interface EngineControllerFactory {
	public EngineController getEngineController(EngineInfo engineInfo);
}
