precision mediump float;
uniform sampler2D textureUnit0;
uniform sampler2D textureUnit1;
uniform float visualizer;
varying vec2 texCoord;
void main() {
	vec4 c = texture2D(textureUnit0, texCoord);
	if (citylights) {
		c.rgb += texture2D(textureUnit1, texCoord).rgb;
	}
	c.rgb *= visualizer;
	gl_FragColor = c;
}
