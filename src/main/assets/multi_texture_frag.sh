// uRender_tag 1.0 (the skin's need_filter_edge) drops the half-transparent edge pixels.
precision mediump float;
varying vec2 vTextureCoord;
varying float vTextureIndex;
uniform float uRender_tag;
uniform sampler2D usTexture0;
uniform sampler2D usTexture1;
uniform sampler2D usTexture2;
uniform sampler2D usTexture3;
uniform sampler2D usTexture4;
uniform sampler2D usTexture5;
uniform sampler2D usTexture6;
uniform sampler2D usTexture7;
uniform sampler2D usTexture8;
uniform sampler2D usTexture9;

void main() {
    vec4 color;
    if (vTextureIndex < 1.5) {
        color = texture2D(usTexture0, vTextureCoord);
    } else if (vTextureIndex < 2.5) {
        color = texture2D(usTexture1, vTextureCoord);
    } else if (vTextureIndex < 3.5) {
        color = texture2D(usTexture2, vTextureCoord);
    } else if (vTextureIndex < 4.5) {
        color = texture2D(usTexture3, vTextureCoord);
    } else if (vTextureIndex < 5.5) {
        color = texture2D(usTexture4, vTextureCoord);
    } else if (vTextureIndex < 6.5) {
        color = texture2D(usTexture5, vTextureCoord);
    } else if (vTextureIndex < 7.5) {
        color = texture2D(usTexture6, vTextureCoord);
    } else if (vTextureIndex < 8.5) {
        color = texture2D(usTexture7, vTextureCoord);
    } else if (vTextureIndex < 9.5) {
        color = texture2D(usTexture8, vTextureCoord);
    } else {
        color = texture2D(usTexture9, vTextureCoord);
    }
    if (uRender_tag > 0.5 && color.a < 0.5) {
        discard;
    }
    gl_FragColor = color;
}
