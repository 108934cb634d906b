/*
 * Registers nothing: inherits BasePackage's three empty lists unchanged.
 */
package com.seldedex.audio_player;

import com.seldedex.BasePackage;

public class RNAudioPlayerPackage extends BasePackage {
}
