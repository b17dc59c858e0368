<html><body><h1>Exemplo: painel</h1></body></html>
