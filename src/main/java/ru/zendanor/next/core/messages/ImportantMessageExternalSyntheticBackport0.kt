package ru.zendanor.next.core.messages
