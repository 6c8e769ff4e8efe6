package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.StarRenderer.Star;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Compact star file background handling.
 * 
 * The file is a sequence of stars. Each star starts with a single byte holding
 * a magnitude code (low 5 bits) and a color palette index (high 3 bits),
 * followed by an LEB128 varint giving the increase of the star's Morton-encoded
 * sky position over the previous star. Reading stops at the end of the file.
 *
 */
public class CompactStarFile extends DeepskyObject {
    /** Resource ID of a compact star file; "background/" and ".dat" are added when loading. */
    @JsonAdapter(ResourceLocation.Serializer.class)
    public ResourceLocation data;
    /** The magnitude limit of the star values stored */
    public double magnitudeLimit;
    
    /** The palette of colors used in this file */
    public double[] color_palette;
    
    /** The random seed used for scattering the stars */
    public long scatter_seed;
    /** Maximum random offset added to the right ascension of each star */
    public double right_ascension_scatter;
    /** Maximum random offset added to the declination of each star */
    public double declination_scatter;
    /** Maximum random offset added to the magnitude of each star */
    public double magnitude_scatter;
    
    /** Single list of all stars. */
    ArrayList<Star> stars = new ArrayList<>();
    
    @Override
    public double getArea() {
        // 360 × 180 = 64800, the full right ascension by declination extent in square degrees.
        return 64800;
    }

    /**
     * Little-endian base-128: the low 7 bits come first, and a set high bit means another byte
     * follows. For example, bytes 150, 1 give (150-128) + 1*128 = 150. An end of file inside a
     * varint throws EOFException.
     */
    private int loadLEB128(DataInputStream input) throws IOException, EOFException {
        int byte0 = input.readUnsignedByte();
        if (byte0 >= 128) {
            return (byte0-128) + loadLEB128(input) * 128;
        }
        return byte0;
    }
    
    private void loadCompactStars(InputStream stream) {
        try (DataInputStream input = new DataInputStream(stream)) {
            // The same seed gives the same scatter on every load. Each star draws three values in
            // a fixed order (magnitude, right ascension, declination), so changing that order or
            // count moves every later star.
            RandomSource rand = RandomSource.m_216335_(scatter_seed);
            int morton = 0;
            while (true) {
                // Decode byte
                int app = input.readUnsignedByte();
                // app is 0..255, so mc is 0..31 and cc is 0..7. A palette shorter than the largest
                // color code used throws, and the generic catch then empties the list.
                int mc = app % 32; // magnitude code
                int cc = app / 32; // color code
                Vector3f color = ColorUtils.fromIndex(color_palette[cc]);
                // mc maps linearly from magnitude toward magnitudeLimit; mc = 16 lands halfway. mc
                // never reaches 32, so the limit itself is never produced without scatter.
                float magn = (float)( magnitude + mc / 32. * (magnitudeLimit - magnitude) + rand.m_188500_()*magnitude_scatter);
                // Decode location
                int delta = loadLEB128(input);
                morton += delta;
                int px = 0; // x tile
                int py = 0; // y tile
                // De-interleaves 28 bits: even bits go to py and odd bits to px, each 0..16383.
                // For example, morton 6 (binary 110) gives px = 1, py = 2.
                for (int i = 0; i < 14; i++) {
                    py += (morton & 1<<(i*2)) >> i;
                    px += (morton & (1<<(i*2+1))) >> (i+1);
                }
                // And back to degrees
                double rightAscension = px/16384. * 360 + rand.m_188500_()*right_ascension_scatter;
                // py 0..16383 maps to -90 up to just under +90 degrees; px 8192 gives 180 degrees
                // of right ascension.
                double declination = py/16384. * 180 - 90 + rand.m_188500_()*declination_scatter;
                Vector3f pos = StarRenderer.getPosition(rightAscension, declination);
                // Add!
                Star star = new Star(pos, color, magn, 0);
                stars.add(star);
            }
            // Ignore end of file, that's expected
        } catch (EOFException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure discards every star read so far.
            stars.clear();
        }
        // Brightest (lowest magnitude) first. This runs even when the list is empty.
        stars.sort(Comparator.comparingDouble((star) -> star.magn()));
    }
    
    /**
     * Pre-generate necessary data. 
     * Will return true if data was successfully loaded.
     */
    @Override
    public boolean process(ResourceManager manager) {
        try {
            // A missing resource returns false so the loader skips this object. Parse errors
            // inside loadCompactStars are handled there and still return true.
            InputStream stream = manager.m_215595_(data.m_246208_("background/").m_266382_(".dat"));
            loadCompactStars(stream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void render(Matrix4f matrix, float scale, double b) {
        // Stars are provided through the iterator, nothing to draw here
    }
    
    @Override
    public Iterator<Star> iterator() {
        return new StarGenerator();
    }
    
    /**
     * Walks the shared sorted list from the start on every iterator() call. next() past the end
     * throws from the list's get.
     */
    private class StarGenerator implements Iterator<Star> {
        private int i = 0;
        
        public StarGenerator() {}

        @Override
        public boolean hasNext() {
            return i < stars.size();
        }

        @Override
        public Star next() {
            return stars.get(i++);
        }
    }
}
