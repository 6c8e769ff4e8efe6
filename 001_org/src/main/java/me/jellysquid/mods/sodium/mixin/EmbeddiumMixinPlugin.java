/*
 * Mixin config plugin whose only active decision is shouldApplyMixin. Mixins outside the modcompat
 * package always apply, and one inside it applies only when the mod named by the package segment
 * after modcompat is loaded. The other hooks do nothing, add no mixins and give no refmap
 * override.
 */
package me.jellysquid.mods.sodium.mixin;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.ModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixins under modcompat.&lt;modid&gt; target another mod's classes, so they apply only when that
 * mod is loaded.
 */
public class EmbeddiumMixinPlugin implements IMixinConfigPlugin {
    private static final String MODCOMPAT_PACKAGE = "me.jellysquid.mods.sodium.mixin.modcompat.";

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!mixinClassName.startsWith(MODCOMPAT_PACKAGE)) {
            return true;
        }

        // For me.jellysquid.mods.sodium.mixin.modcompat.tacz.BedrockGunModelMixin the text between
        // the prefix and the next dot is tacz; a compat mixin must sit in such a sub-package,
        // since substring needs that dot.
        String modId = mixinClassName.substring(MODCOMPAT_PACKAGE.length(), mixinClassName.indexOf('.', MODCOMPAT_PACKAGE.length()));
        return ModList.get().isLoaded(modId);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
