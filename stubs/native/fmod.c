/* Stand-in for the FMOD engine library (stubs/): ResultActivity only loads it; the engine is not rebuilt. */
