// Stand-in for the host (Minecraft 1.20.1): the vanilla options the mods read and change, saved to options.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class Options {
    private final File file;
    private final OptionInstance<Boolean> enableVsync;
    private final OptionInstance<Boolean> fullscreen;
    /**
     * In this stub the render-distance listener does nothing; in the game a change marks the level
     * renderer for an update.
     */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12, value -> {
    });
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public int fov = 70;
    public boolean f_92062_;
    public boolean f_92063_;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.file = new File(gameDirectory, "options.txt");
        this.enableVsync = new OptionInstance<>(true, value -> {
            if (minecraft.m_91268_() != null) {
                minecraft.m_91268_().m_85409_(value);
            }
        });
        this.fullscreen = new OptionInstance<>(false, value -> {
            if (minecraft.m_91268_() != null) {
                minecraft.m_91268_().setFullscreen(value);
            }
        });
    }

    /** getCameraType. */
    public CameraType m_92176_() {
        return this.cameraType;
    }

    /** setCameraType. */
    public void m_92157_(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<Boolean> m_231817_() {
        return this.enableVsync;
    }

    public OptionInstance<Boolean> m_231829_() {
        return this.fullscreen;
    }

    public OptionInstance<Integer> m_231984_() {
        return this.renderDistance;
    }

    /** save. */
    public void m_92169_() {
        try {
            // Only these three keys are written; the game's save writes every option.
            Files.writeString(this.file.toPath(), "enableVsync:" + this.enableVsync.m_231551_() + "\nfullscreen:" + this.fullscreen.m_231551_()
                    + "\nrenderDistance:" + this.renderDistance.m_231551_() + "\n");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
