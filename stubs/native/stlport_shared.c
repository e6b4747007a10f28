/* Stand-in for the STLport runtime library (stubs/): ResultActivity only loads it. */
