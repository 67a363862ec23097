/*
 * Client-only hooks: setup binds the creeper entity type to its renderer factory, and the color
 * event gives each spawn egg from CustomSpawnEggItem.getEggs() a tint callback.
 */
package mod.acgaming.smava.client;

import mod.acgaming.smava.client.renderer.SmavaCreeperRenderer;
import mod.acgaming.smava.init.SmavaRegistry;
import mod.acgaming.smava.items.CustomSpawnEggItem;

import net.minecraft.client.renderer.color.ItemColors;
import net.minecraftforge.client.event.ColorHandlerEvent;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public class ClientHandler
{
    public static void doClientStuff(final FMLClientSetupEvent event)
    {
        RenderingRegistry.registerEntityRenderingHandler(SmavaRegistry.SMAVA_CREEPER.get(), SmavaCreeperRenderer::new);
    }

    public static void registerItemColors(ColorHandlerEvent.Item event)
    {
        ItemColors colors = event.getItemColors();

        // Only eggs present in the list when this event fires get a color handler.
        for (CustomSpawnEggItem item : CustomSpawnEggItem.getEggs())
        {
            // The lambda ignores the stack, so every stack of an egg gets colors from that egg's
            // getColor for the given tint layer.
            colors.func_199877_a((stack, tintIndex) -> item.getColor(tintIndex), item);
        }
    }
}
