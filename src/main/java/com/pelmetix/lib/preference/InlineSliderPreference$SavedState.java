package com.pelmetix.lib.preference;
