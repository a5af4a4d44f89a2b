package com.brisato.lib.controller;

public interface ContinuesKeyService {
}
