precision mediump float;
uniform sampler2D textureUnit0;
uniform float visualizer;
uniform float transparency;
varying vec2 texCoord;
void main() {
	vec4 c = texture2D(textureUnit0, texCoord);
	c.rgb *= visualizer;
	c.a *= transparency;
	gl_FragColor = c;
}
