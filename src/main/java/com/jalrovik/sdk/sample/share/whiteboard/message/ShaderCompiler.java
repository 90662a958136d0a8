/*
 * Static helper that creates and compiles a GLES 2.0 shader.
 */
package com.jalrovik.sdk.sample.share.whiteboard.message;

import android.opengl.GLES20;

/**
 * Compiles shaders and holds the program id
 *
 */
public class ShaderCompiler {

    public static int programId;

    /**
     * Shader 小工具
     */
    public static int compileShader(final int type, final String shaderCode) {

        // Returns the id from glCreateShader; the compile status is left for the caller to query.
        int shaderId = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shaderId, shaderCode);
        GLES20.glCompileShader(shaderId);
        return shaderId;
    }
}
