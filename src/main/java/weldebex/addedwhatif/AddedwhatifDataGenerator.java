/*
 * Fabric data-generation entrypoint whose hook is empty, so it registers no packs or providers.
 */
package weldebex.addedwhatif;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class AddedwhatifDataGenerator implements DataGeneratorEntrypoint {
	/**
	 * Fabric's data generator invokes this during a datagen run; the body adds nothing.
	 */
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {}
}
