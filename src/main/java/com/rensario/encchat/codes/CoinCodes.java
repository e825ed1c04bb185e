/*
 * Gathers named constants in an interface, so any implementing class can use them unqualified:
 * integer codes whose values match the numbers in their names, and short uppercase string codes.
 */
package com.rensario.encchat.codes;

public interface CoinCodes {
	/**
	 * Interface fields are implicitly public, static and final, so the final keyword adds nothing;
	 * these 26 codes run without gaps from 212 to 237.
	 */
	final int CODE_212 = 212, CODE_213 = 213, CODE_214 = 214, CODE_215 = 215, CODE_216 = 216, CODE_217 = 217, CODE_218 = 218, CODE_219 = 219, CODE_220 = 220, CODE_221 = 221, CODE_222 = 222, CODE_223 = 223, CODE_224 = 224, CODE_225 = 225, CODE_226 = 226, CODE_227 = 227, CODE_228 = 228, CODE_229 = 229, CODE_230 = 230, CODE_231 = 231, CODE_232 = 232, CODE_233 = 233, CODE_234 = 234, CODE_235 = 235, CODE_236 = 236, CODE_237 = 237;

	/**
	 * The string codes sit among the int groups, and their text values are unrelated to the
	 * numbers around them.
	 */
	final String CODE_MV = "MV";
	final int CODE_238 = 238;
	final int CODE_239 = 239;
	final int CODE_240 = 240;
	final int CODE_241 = 241;
	final int CODE_501 = 501;
	final int CODE_502 = 502;
	final int CODE_503 = 503;
	final int CODE_504 = 504;
	final int CODE_505 = 505;
	final int CODE_506 = 506;
	final int CODE_507 = 507;
	final int CODE_508 = 508;

	final String CODE_T = "T";
	final String CODE_MV_E = "MV_E";
	final String CODE_SV = "SV";
	final String CODE_D = "D";
	final int CODE_301 = 301;
	final int CODE_302 = 302;
	final int CODE_303 = 303;
	final int CODE_304 = 304;
	final int CODE_305 = 305;
	final int CODE_306 = 306;
	final int CODE_307 = 307;
	final int CODE_308 = 308;
	final int CODE_309 = 309;

	final int CODE_200 = 200;
	final int CODE_201 = 201;
	final int CODE_202 = 202;
	final int CODE_203 = 203;
	final int CODE_204 = 204;
	final int CODE_205 = 205;
	final int CODE_206 = 206;
	final int CODE_207 = 207;
	final int CODE_208 = 208;
	final int CODE_209 = 209;
	final int CODE_210 = 210;
	final int CODE_211 = 211;

}
