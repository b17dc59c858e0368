<html><body><h1>Exemplo: admin/cadastro</h1></body></html>
