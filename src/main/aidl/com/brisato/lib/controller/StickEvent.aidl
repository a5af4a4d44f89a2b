package com.brisato.lib.controller;

parcelable StickEvent;
