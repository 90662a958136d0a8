/*
 * Mutable 2D float vector with exact value equality, subtraction, dot product, and in-place
 * normalize and scale.
 */
package com.jalrovik.sdk.sample.share.whiteboard.message;

public class Vec2f {
    public float x;
    public float y;

    public Vec2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 当且仅当x,y一样时相等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        boolean equals = false;
        if (obj instanceof Vec2f) {
            Vec2f other = (Vec2f) obj;
            // Plain == comparison: 0.0 and -0.0 count as equal, and a NaN component never matches.
            if (other.x == this.x && other.y == this.y) {
                equals = true;
            } else {
                equals = false;
            }
        }

        return equals;
    }

    /**
     * v1 - v2
     */
    public static Vec2f subtract(Vec2f v1, Vec2f v2) {

        // Returns a new vector and leaves both inputs unchanged.
        return new Vec2f(v1.x - v2.x, v1.y - v2.y);
    }

    /**
     * 归一化到单位向量
     */
    public Vec2f normalize() {

        // A zero length returns null; otherwise this vector is divided in place and returned, so
        // (3,4) itself becomes (0.6,0.8).
        float len = (float) Math.sqrt(x * x + y * y);
        if (len == 0) {
            return null;
        }

        try {

            Vec2f ret = this;
            ret.x = x / len;
            ret.y = y / len;
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 点积 a.b = Ax * Bx + Ay * By = |a| |b| cos<a,b>
    public float dot(Vec2f v) {

        return this.x * v.x + this.y * v.y;
    }

    /**
     * Changes this vector in place and returns nothing.
     */
    public void scale(float scale) {

        this.x *= scale;
        this.y *= scale;
    }

    @Override
    public String toString() {
        return "Vec2f [x=" + x + ", y=" + y + "]";
    }

}
