/*
 * CPU families detectArch reports; NONE means no bundled build matched.
 */
package com.rensario.ec.encchat.util.ffmpeg;

public enum CpuArch {
	ARMv7, x86, NONE
}
