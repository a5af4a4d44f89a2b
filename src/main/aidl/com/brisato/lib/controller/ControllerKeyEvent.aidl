package com.brisato.lib.controller;

parcelable ControllerKeyEvent;
