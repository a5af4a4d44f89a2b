package com.brisato.lib;

parcelable BTDevice;
