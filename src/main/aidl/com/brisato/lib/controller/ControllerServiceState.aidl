package com.brisato.lib.controller;

parcelable ControllerServiceState;
