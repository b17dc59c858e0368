<html><body><h1>Exemplo: extrato</h1></body></html>
