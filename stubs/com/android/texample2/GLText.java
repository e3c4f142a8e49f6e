/*
 * Stand-in for GLText (com.android.texample2, the Texample2 GL text renderer), which the registry
 * does not serve. Only the members SceneRenderer's debug overlay calls: each line is drawn into a
 * bitmap with the font from the assets and drawn as a textured quad in the matrix given to begin.
 * Rotation angles are not applied.
 */
package com.android.texample2;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLText {

    private static final String VERTEX =
            "uniform mat4 uMatrix;\nattribute vec2 aPos;\nattribute vec2 aTex;\nvarying vec2 vTex;\n"
                    + "void main() {\n  vTex = aTex;\n  gl_Position = uMatrix * vec4(aPos, 0.0, 1.0);\n}\n";
    private static final String FRAGMENT =
            "precision mediump float;\nuniform sampler2D uTexture;\nuniform vec4 uColor;\nvarying vec2 vTex;\n"
                    + "void main() {\n  gl_FragColor = uColor * texture2D(uTexture, vTex).a;\n}\n";

    private final AssetManager assets;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final FloatBuffer quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final int[] texture = new int[1];
    private int program;

    public GLText(AssetManager assets) {
        this.assets = assets;
        paint.setColor(Color.WHITE);
    }

    /** Loads the font at size px; the padding is the glyph cell padding, not needed here. */
    public boolean load(String file, int size, int padX, int padY) {
        try {
            paint.setTypeface(Typeface.createFromAsset(assets, file));
        } catch (RuntimeException e) {
            return false;
        }
        paint.setTextSize(size);
        return true;
    }

    public void begin(float red, float green, float blue, float alpha, float[] matrix) {
        if (program == 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
            GLES20.glLinkProgram(program);
            GLES20.glGenTextures(1, texture, 0);
        }
        GLES20.glUseProgram(program);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uColor"), red, green, blue, alpha);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
    }

    public void draw(String text, float x, float y, float z, float angleDegX, float angleDegY, float angleDegZ) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);

        // Position and texture coordinate per corner: top-left, bottom-left, top-right, bottom-right.
        quad.clear();
        quad.put(new float[]{x, y, 0, 0, x, y + height, 0, 1, x + width, y, 1, 0, x + width, y + height, 1, 1});
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void end() {
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(program, "aPos"));
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(program, "aTex"));
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
