package ru.zendanor.next.feature.alphabet
