// Stand-in for software.bernie.geckolib.cache.object.GeoBone (GeckoLib), written from this mod's calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/** A named bone of a GeckoLib model: its child bones, cubes, visibility and pose. */
public class GeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<Object> cubes = new ArrayList<>();
    private boolean hidden;
    private float rotX, rotY, rotZ, posX, posY, posZ;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<Object> getCubes() {
        return cubes;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * In this stub only this bone's flag changes, whereas GeckoLib's setHidden also hides or shows
     * every child bone.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public void setRotX(float value) { rotX = value; }
    public void setRotY(float value) { rotY = value; }
    public void setRotZ(float value) { rotZ = value; }
    public void setPosX(float value) { posX = value; }
    public void setPosY(float value) { posY = value; }
    public void setPosZ(float value) { posZ = value; }
}
