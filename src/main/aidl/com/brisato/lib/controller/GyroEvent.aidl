package com.brisato.lib.controller;

parcelable GyroEvent;
