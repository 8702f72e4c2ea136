/*
 * Holds one room's data: background, ordered object positions, sounds, optional fixed positions
 * and, for each position, an object image id and a shadow image id. Both ids are looked up by name
 * through the language service with numbered suffixes: for base name n, index 0 uses n1 and n2,
 * and index 2 uses n5 and n6.
 */
package obdavik.smart.tech.baby.puzzles.services;

import android.util.Pair;

import com.obdavik.tech.general.utils.LanguageService;

import java.util.Arrays;
import java.util.List;

public class RoomObjectsData {
    public Integer m_bg;
    public Integer[] m_images;
    public Integer[] m_shadows;
    public Integer[] m_sounds;
    public List<Pair<Integer, Integer>> m_positions;
    /**
     * Positions listed here are 1-based.
     */
    public Integer[] m_fixedPositions = null; //1 based positions. If is not defined, no images has a fixed position

    public RoomObjectsData(Integer a_bg, String a_name, List<Pair<Integer, Integer>> a_positions,
                           Integer[] a_sounds, LanguageService a_languageService) {
        m_bg = a_bg;
        m_positions = a_positions;
        // Both arrays are sized from the position list, so index i refers to the same object in
        // positions, images and shadows.
        m_images = new Integer[m_positions.size()];
        m_shadows = new Integer[m_positions.size()];
        for (int i = 0; i < m_images.length; i++) {
            String l_imageName = a_name + Integer.toString(2 * i + 1);
            m_images[i] = a_languageService.image(l_imageName);

            String l_shadowName = a_name + Integer.toString(2 * (i + 1));
            m_shadows[i] = a_languageService.image(l_shadowName);
        }

        m_sounds = a_sounds;
    }

    public void SetFixed(Integer[] a_fixedValues) {
        // The caller's array is copied, so later changes to it do not affect this data; a null
        // argument throws.
        m_fixedPositions = Arrays.copyOf(a_fixedValues, a_fixedValues.length);
    }
}
