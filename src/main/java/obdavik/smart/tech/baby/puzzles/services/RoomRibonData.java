/*
 * A plain holder whose constructor copies three Integer values into public mutable fields without
 * checks, so any of them may be null.
 */
package obdavik.smart.tech.baby.puzzles.services;

/**
 * The ribbon beside a room: its background and the images of its up and down buttons.
 */
public class RoomRibonData {
    public Integer m_bg;
    public Integer m_buttonUp;
    public Integer m_buttonDown;

    public RoomRibonData(Integer a_bg, Integer a_buttonUp, Integer a_buttonDown) {
        m_bg = a_bg;
        m_buttonUp = a_buttonUp;
        m_buttonDown = a_buttonDown;
    }
}
