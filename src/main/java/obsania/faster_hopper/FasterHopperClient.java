/*
 * Binds client-only presentation at startup: the golden hopper menu type opens a
 * GoldenHopperScreen, and the golden hopper minecart entity type renders through the stock
 * minecart renderer.
 */
package obsania.faster_hopper;

import obsania.faster_hopper.entity.ModEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.MinecartRenderer;

public class FasterHopperClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MenuScreens.register(FasterHopper.GOLDEN_HOPPER_MENU, GoldenHopperScreen::new);

        // Reuses the vanilla hopper minecart model layer, so no custom model is registered.
        EntityRendererRegistry.register(ModEntities.MINECART_GOLDEN_HOPPER_ENTITY_TYPE,
                ctx -> new MinecartRenderer(ctx, ModelLayers.HOPPER_MINECART));
    }
}
